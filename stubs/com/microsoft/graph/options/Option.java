// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.options.Option; not served).
package com.microsoft.graph.options;

public class Option {
  private final String name;
  private final Object value;

  protected Option(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
