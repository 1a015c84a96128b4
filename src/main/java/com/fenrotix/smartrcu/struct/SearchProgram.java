/*
 * Holds one program returned by a search as public fields that LoganSquare maps to JSON keys of
 * the same names, and renders itself as that JSON through toString.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class SearchProgram {

  @JsonField
  public List<String> channelType;

  @JsonField
  public String channelname;

  @JsonField
  public int channelnumber;

  @JsonField
  public int duration;

  @JsonField
  public String endtime;

  @JsonField
  public String eventid;

  @JsonField
  public String programname;

  @JsonField
  public String programrating;

  @JsonField
  public int serviceid;

  @JsonField
  public String starttime;

  @JsonField
  public int weight;

  @Override
  public String toString () {
    String   str = null;

    try {
      str = LoganSquare.serialize(this);
    } catch (Exception e) {
    } finally {
      System.gc();
    }

    return str;
  }
}
