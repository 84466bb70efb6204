// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.options.QueryOption; not served).
package com.microsoft.graph.options;

public class QueryOption extends Option {
  public QueryOption(String name, Object value) {
    super(name, value);
  }
}
