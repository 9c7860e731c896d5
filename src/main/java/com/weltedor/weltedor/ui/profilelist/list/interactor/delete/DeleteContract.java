/*
 * Pairs a profile deletion request, keyed by profile id, with a callback that receives the deleted
 * id.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.delete;

public interface DeleteContract {

    interface DeleteInteractor {
        void deleteItem(int profileId, DeleteCallback callback);
    }

    interface DeleteCallback{
        void onDeleteFinished(int profileId);
    }
}
