/*
 * Type with no fields, so a parsed withdrawal keeps nothing.
 */
package org.talvalio.piratebay.api.request.response.startWithdrawal;

public class Withdrawal {
}
