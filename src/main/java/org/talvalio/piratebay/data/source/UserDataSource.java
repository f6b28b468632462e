/*
 * Declares the callback through which stored user fields are delivered.
 */
package org.talvalio.piratebay.data.source;

public interface UserDataSource {

    interface LoadFieldCallback {

        void onDataLoaded(String value);

        void onDataNotAvailable();

    }
}
