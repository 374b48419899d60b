/*
 * Carries a list row's group and child positions as a view tag, so a click handler can find which
 * row was tapped.
 */
package com.dordador.recommend;

public final class ListPosition
{
  private int groupPosition;
  private int childPosition;

  public final int getGroupPosition()
  {
    return this.groupPosition;
  }

  public final void setGroupPosition(int groupPosition)
  {
    this.groupPosition = groupPosition;
  }

  public final int getChildPosition()
  {
    return this.childPosition;
  }

  public final void setChildPosition(int childPosition)
  {
    this.childPosition = childPosition;
  }
}
