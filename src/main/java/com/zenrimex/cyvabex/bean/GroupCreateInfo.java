/*
 * Holds an int RidType, a string Rid, a nested PropertiesBean and two long times, BaseTime and
 * UpdateTime. Every member is a plain field behind a getter and setter. Numbers read 0, booleans
 * false and references null until they are set.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class GroupCreateInfo extends ProGuardImpl{

  private int RidType;
  private String Rid;
  private PropertiesBean Properties;
  private long BaseTime;
  private long UpdateTime;

  public int getRidType() {
    return RidType;
  }

  public void setRidType(int RidType) {
    this.RidType = RidType;
  }

  public String getRid() {
    return Rid;
  }

  public void setRid(String Rid) {
    this.Rid = Rid;
  }

  /**
   * Returns the stored reference itself, so changes made through it show in this object.
   */
  public PropertiesBean getProperties() {
    return Properties;
  }

  public void setProperties(PropertiesBean Properties) {
    this.Properties = Properties;
  }

  public long getUpdateTime() {
    return UpdateTime;
  }

  public void setUpdateTime(long UpdateTime) {
    this.UpdateTime = UpdateTime;
  }

  public long getBaseTime() {
    return BaseTime;
  }

  public void setBaseTime(long BaseTime) {
    this.BaseTime = BaseTime;
  }

  /**
   * Nested properties: a name, a Linked flag and four int settings. It is a separate type from
   * GroupGetPropertiesInfo.PropertiesBean even though the fields match, so one cannot be assigned
   * to the other.
   */
  public static class PropertiesBean extends ProGuardImpl{

    private String Name;
    private boolean Linked;
    private int Type;
    private int UpdateMethod;
    private int Permission;
    private int PropertyControl;

    public String getName() {
      return Name;
    }

    public void setName(String Name) {
      this.Name = Name;
    }

    public boolean isLinked() {
      return Linked;
    }

    public void setLinked(boolean Linked) {
      this.Linked = Linked;
    }

    public int getType() {
      return Type;
    }

    public void setType(int Type) {
      this.Type = Type;
    }

    public int getUpdateMethod() {
      return UpdateMethod;
    }

    public void setUpdateMethod(int UpdateMethod) {
      this.UpdateMethod = UpdateMethod;
    }

    public int getPermission() {
      return Permission;
    }

    public void setPermission(int Permission) {
      this.Permission = Permission;
    }

    public int getPropertyControl() {
      return PropertyControl;
    }

    /**
     * The parameter is named controlable but is stored in PropertyControl.
     */
    public void setPropertyControl(int controlable) {
      this.PropertyControl = controlable;
    }
  }
}
