package com.dordador.recommend;

public final class PageInfo
{
  private int pageNumber;
  private int pageSize;

  public final int getPageNumber()
  {
    return this.pageNumber;
  }

  public final void setPageNumber(int pageNumber)
  {
    this.pageNumber = pageNumber;
  }

  public final int getPageSize()
  {
    return this.pageSize;
  }

  public final void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }
}
