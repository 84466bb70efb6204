// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.model.U1Volume;

public abstract class U1VolumeListener extends U1RequestListener<U1Volume> {
}
