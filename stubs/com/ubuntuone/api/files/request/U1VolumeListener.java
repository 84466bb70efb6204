// Stand-in for the Ubuntu One files API: each volume of the account.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.model.U1Volume;
import com.ubuntuone.api.files.util.U1Failure;

public abstract class U1VolumeListener {
    public void onStart() {}

    public abstract void onSuccess(U1Volume volume);

    public abstract void onUbuntuOneFailure(U1Failure failure);

    public abstract void onFailure(U1Failure failure);

    public void onFinish() {}
}
