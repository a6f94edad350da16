package com.health.prdemknd.www.hamirpurhealth.tools;

/**
 * Has no members; the services keep a field of this type.
 */
public class NetworkCall {

}
