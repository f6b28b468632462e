/*
 * Marker interface with no members; DataProvider stores any response type under it.
 */
package org.talvalio.piratebay.api.request.response;

public interface IResponse {
}
