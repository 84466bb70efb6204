/*
 * Converts an event between its two forms, DirectionalEvent and MessageEvent, in either direction.
 * Each method returns its input unchanged if it already has the target type. Otherwise it casts
 * the input to the other form, maps the direction constant, and builds a new event with the same
 * source, payload and metadata. Any other Event subtype fails with a ClassCastException at the
 * cast.
 */
package events;

import util.Checks;

import messaging.DirectionalEvent;
import messaging.Event;
import messaging.MessageEvent;

public final class EventConverter {

  public static DirectionalEvent toInternalEvent(Event event) {
    Checks.requireNotNull(event, "event");

    if (event instanceof DirectionalEvent) {
      return (DirectionalEvent) event;
    }

    MessageEvent messageEvent = (MessageEvent) event;
    // Only RECV maps to RECEIVED; every other MessageEvent direction becomes SENT.
    DirectionalEvent.Direction direction = messageEvent.getDirection() == MessageEvent.Direction.RECV
        ? DirectionalEvent.Direction.RECEIVED
        : DirectionalEvent.Direction.SENT;
    return DirectionalEvent.of(direction, messageEvent.getSource())
        .withPayload(messageEvent.getPayload())
        .withMetadata(messageEvent.getMetadata())
        .build();
  }

  public static MessageEvent toPublicEvent(Event event) {
    Checks.requireNotNull(event, "event");

    if (event instanceof MessageEvent) {
      return (MessageEvent) event;
    }

    DirectionalEvent directionalEvent = (DirectionalEvent) event;
    // Only RECEIVED maps to RECV; every other direction becomes SENT.
    MessageEvent.Direction direction = directionalEvent.getDirection() == DirectionalEvent.Direction.RECEIVED
        ? MessageEvent.Direction.RECV
        : MessageEvent.Direction.SENT;
    return MessageEvent.of(direction, directionalEvent.getSource())
        .withPayload(directionalEvent.getPayload())
        .withMetadata(directionalEvent.getMetadata())
        .build();
  }
}
