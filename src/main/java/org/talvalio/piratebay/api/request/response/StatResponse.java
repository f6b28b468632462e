/*
 * Response type with no fields, so parsing a payload into it keeps nothing.
 */
package org.talvalio.piratebay.api.request.response;

public class StatResponse implements IResponse {
}
