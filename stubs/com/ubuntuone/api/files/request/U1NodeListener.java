// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.model.U1Node;

public abstract class U1NodeListener extends U1RequestListener<U1Node> {
}
