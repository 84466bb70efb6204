// Stand-in for the Ubuntu One files API: the outcome of a call on a node.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.model.U1Node;
import com.ubuntuone.api.files.util.U1Failure;

public abstract class U1NodeListener {
    public void onStart() {}

    public abstract void onSuccess(U1Node node);

    public abstract void onUbuntuOneFailure(U1Failure failure);

    public abstract void onFailure(U1Failure failure);

    public void onFinish() {}
}
