// Stand-in for the Ubuntu One files API: the outcome of reading the account.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.model.U1User;
import com.ubuntuone.api.files.util.U1Failure;

public abstract class U1UserListener {
    public void onStart() {}

    public abstract void onSuccess(U1User user);

    public abstract void onUbuntuOneFailure(U1Failure failure);

    public abstract void onFailure(U1Failure failure);

    public void onFinish() {}
}
