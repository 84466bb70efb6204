/*
 * Marker base type for model members that adds nothing to Element.
 */
package app.reflect.model;

import structure.Element;

public abstract class BaseModifiedMember implements Element {

}
