/*
 * Holds an int count and a string label, which Gson reads and writes under the JSON keys a and b.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LabelledCount
{
  @com.google.gson.annotations.Expose
  @SerializedName("a")
  private int count;
  @Expose
  @SerializedName("b")
  private String label;
  
  /**
   * The no-argument constructor lets Gson create an instance before it fills the fields.
   */
  public LabelledCount() {}
  
  public LabelledCount(int paramInt, String paramString)
  {
    this.count = paramInt;
    this.label = paramString;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  /**
   * As a manual ad-block filter (FilterDatabase): the row id.
   */
  public int getId()
  {
    // Returns the same field as getCount, because the class has no separate id field.
    return this.count;
  }

  public String getLabel()
  {
    return this.label;
  }
  
  public void setLabel(String paramString)
  {
    this.label = paramString;
  }
}
