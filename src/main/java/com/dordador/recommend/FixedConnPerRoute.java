/*
 * Caps the connection pool at ten connections for every route, whatever the route is.
 */
package com.dordador.recommend;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class FixedConnPerRoute
  implements ConnPerRoute
{
  public final int getMaxForRoute(HttpRoute route)
  {
    return 10;
  }
}
