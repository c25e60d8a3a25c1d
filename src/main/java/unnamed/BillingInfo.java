/*
 * Holds one set of billing values as mutable fields: a free number and content, a charged number,
 * content and prompt, a count, a price, an enabled flag, and state, level and time. Every field is
 * reached through a plain getter and setter with no checks, so any code sharing an instance sees
 * the other's changes at once. toString builds a labelled, multi-line text from the string, count
 * and price values.
 */
package unnamed;

public class BillingInfo {
   /**
    * The string fields start as empty strings, so toString prints an empty value for them until a
    * setter runs.
    */
   private String freeNumber = ""; //免费号码
   private String freeContent = ""; //免费内容
   private String feeNumber = ""; //收费号码
   private String content = ""; //收费内容
   private String tip = ""; //收费提示语
   private int count; //条数
   private int price; //价格
   private boolean enabled;//是否开启计费
   /**
    * state and level start at 0, time at 0 and enabled at false; none of these four appear in
    * toString.
    */
   private int state = 0;
   private int level = 0;
   private long time;

   public int getCount() {
      return count;
   }

   public String getContent() {
      return content;
   }

   public String getFeeNumber() {
      return feeNumber;
   }

   public int getPrice() {
      return price;
   }

   public String getFreeContent() {
      return freeContent;
   }

   public String getFreeNumber() {
      return freeNumber;
   }

   public String getTip() {
      return tip;
   }

   public void setFreeNumber(String freeNumber) {
      this.freeNumber = freeNumber;
   }

   public void setFreeContent(String freeContent) {
      this.freeContent = freeContent;
   }

   public void setPrice(int price) {
      this.price = price;
   }

   public void setFeeNumber(String feeNumber) {
      this.feeNumber = feeNumber;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public void setTip(String tip) {
      this.tip = tip;
   }
   
   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public int getState()
   {
      return state;
   }

   public void setState(int state)
   {
      this.state = state;
   }

   public int getLevel()
   {
      return level;
   }

   public void setLevel(int level)
   {
      this.level = level;
   }

   public long getTime()
   {
      return time;
   }

   public void setTime(long time)
   {
      this.time = time;
   }

   /**
    * Each entry ends with one newline and the last with two, so texts of several instances joined
    * together are split by a blank line.
    */
   public String toString(){
      StringBuffer buffer = new StringBuffer();
      buffer.append("\u514d\u8d39\u53f7\u7801:" + getFreeNumber() + "\n");
      buffer.append("\u514d\u8d39\u5185\u5bb9:" + getFreeContent() + "\n");
      buffer.append("\u6536\u8d39\u53f7\u7801:" + getFeeNumber() +"\n");
      buffer.append("\u6536\u8d39\u5185\u5bb9:" + getContent() + "\n");
      buffer.append("\u6536\u8d39\u6761\u6570:" + getCount() + "\n");
      buffer.append("\u6536\u8d39\u5355\u4ef7:" + getPrice() + "\n");
      buffer.append("\u6536\u8d39\u63d0\u793a\u8bed:" + getTip() + "\n\n");
      return buffer.toString();
   }
}
