/*
 * Declares an empty helper class with no fields or methods.
 */
package com.bravevio.mifarmadosis.app.Helpers;

public class RestClient {
}
