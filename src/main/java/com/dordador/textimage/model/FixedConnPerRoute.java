/*
 * Route limit for the connection pool: ten connections per route, for every route.
 */
package com.dordador.textimage.model;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class FixedConnPerRoute implements ConnPerRoute {
  public final int getMaxForRoute(final HttpRoute httpRoute) {
    return 10;
  }
}
