/*
 * Declares a public class with no fields or methods.
 */
package com.health.prdemknd.www.hamirpurhealth.supporter;

public class JsonParserHelper {

}
