/** Stand-in for Play services' Api: the token handed to GoogleApiClient.Builder.addApi; it carries nothing. */
package com.google.android.gms.common.api;

public final class Api {
}
