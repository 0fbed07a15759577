/*
 * Page state for paged queries: the caller sets page size, current page and, once counted, total
 * rows, and the derived getters compute the page count and neighbouring pages from them.
 */
package cn.nortavik.pub;

/**
 * 分页对象：当前页、每页行数、总行数，pageWidth为页码导航显示的页数
 */
public class RichPage implements Page {
	private static final long serialVersionUID = 1L;

	private int pageSize = 10;

	private int currPage = 1;

	private int totalRow;

	private int pageWidth = 10;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getTotalPage() {
		// Ceiling division: 6 rows at size 4 give (6+3)/4 = 2 pages; a size of 0 or less gives 0
		// instead of dividing by zero.
		return pageSize <= 0 ? 0 : (totalRow + pageSize - 1) / pageSize;
	}

	public boolean isHasNextPage() {
		return currPage < getTotalPage();
	}

	public boolean isHasPrevPage() {
		return currPage > 1;
	}

	public int getNextPage() {
		// On the last page, or when there are no pages, this returns the current page; getPrevPage
		// likewise stays put when the current page is 1 or less.
		return isHasNextPage() ? currPage + 1 : currPage;
	}

	public int getPrevPage() {
		return isHasPrevPage() ? currPage - 1 : currPage;
	}
}
