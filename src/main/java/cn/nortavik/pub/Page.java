/*
 * Serializable paging contract: page size, current page and total rows are settable, while total
 * pages and next and previous page values are read-only.
 */
package cn.nortavik.pub;

import java.io.Serializable;

public interface Page extends Serializable {

	public int getPageSize();

	public void setPageSize(int pageSize);

	public int getCurrPage();

	public void setCurrPage(int currPage);

	public int getTotalRow();

	public void setTotalRow(int totalRow);

	public int getTotalPage(); 

	public boolean isHasNextPage();

	public boolean isHasPrevPage(); 

	public int getNextPage(); 

	public int getPrevPage(); 

}
