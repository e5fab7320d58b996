/*
 * Marker interface that adds no members to RemoteDelegate.
 */
package com.google.android.gms.maps.h;

import bundled.play.services.core.wrapper.RemoteDelegate;

public interface e extends RemoteDelegate {
}
