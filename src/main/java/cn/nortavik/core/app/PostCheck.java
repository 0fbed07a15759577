/*
 * Holds the outcome of one server-side check on a named value: the pass flag, the error code with
 * its arguments, and the message built from them.
 */
package cn.nortavik.core.app;

import cn.nortavik.pub.map.AreaErr;

/**
 * 后台校验信息. 
 */
public class PostCheck {
   
   
   private String varName;
   
   private String varNameCH;
   
   private String value;
   
   /**
    * A new check counts as passed until a result says otherwise.
    */
   private boolean isPass = true;
   
   private String errCode;
   
   private String[] errAct;
   
   private String formatErrMsg;

   public String getVarName() {
      return varName;
   }

   public void setVarName(String varName) {
      this.varName = varName;
   }

   public String getVarNameCH() {
      return varNameCH;
   }

   public void setVarNameCH(String varNameCH) {
      this.varNameCH = varNameCH;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public boolean isPass() {
      return isPass;
   }

   public void setPass(boolean isPass) {
      this.isPass = isPass;
   }

   public String getErrCode() {
      return errCode;
   }

   public void setErrCode(String errCode) {
      this.errCode = errCode;
   }

   public String[] getErrAct() {
      return errAct;
   }

   public void setErrAct(String... errAct) {
      this.errAct = errAct;
   }

   public String getFormatErrMsg() {
      return formatErrMsg;
   }

   public void setFormatErrMsg(String formatErrMsg) {
      this.formatErrMsg = formatErrMsg;
   }
   
   /**
    * Sets the flag, the code and the arguments together, and formats the message through
    * AreaErr.getErrMsg, so the four fields stay consistent. When called with no arguments, errAct
    * becomes an empty array rather than null.
    */
   public void setResult(final boolean isPass,final String errCode,final String... errAct){
      this.setPass(isPass);
      this.setErrCode(errCode);
      this.setErrAct(errAct);
      this.setFormatErrMsg(AreaErr.getErrMsg(errCode, errAct));
   }
   
   
   
   
   
}
