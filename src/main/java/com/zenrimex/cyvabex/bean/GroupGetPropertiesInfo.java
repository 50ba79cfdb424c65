/*
 * Holds an int RidType, a string Rid and a nested PropertiesBean, each behind a plain getter and
 * setter. Unlike GroupCreateInfo, it carries no BaseTime or UpdateTime.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class GroupGetPropertiesInfo extends ProGuardImpl{

  private int RidType;
  private String Rid;
  private PropertiesBean Properties;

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
   * Returns null if setProperties was never called.
   */
  public PropertiesBean getProperties() {
    return Properties;
  }

  public void setProperties(PropertiesBean Properties) {
    this.Properties = Properties;
  }

  /**
   * Has the same six fields as GroupCreateInfo.PropertiesBean but is a distinct class, so
   * converting between the two means copying field by field.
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
     * Stores the value passed as controlable into PropertyControl.
     */
    public void setPropertyControl(int controlable) {
      this.PropertyControl = controlable;
    }
  }
}
