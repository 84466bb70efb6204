/*
 * Sends the app's USB bulk transfers to UsbMassStorageStandIn.attached, the drive a test has
 * plugged in: endpoints with direction USB_DIR_IN read from it, all others write to it. With no
 * drive attached, or when the drive throws IOException, the transfer returns -1, the failure
 * result of bulkTransfer. The shorter overload passes offset 0 to the longer one, so both share
 * one path.
 */
package com.valtalix.mz.fennedex;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import devices.UsbMassStorageStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;

/** The host's USB connection to the stand-in drive that a test has plugged in: bulk transfers reach it. */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {

  @Implementation
  @Override
  protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
    UsbMassStorageStandIn drive = UsbMassStorageStandIn.attached;
    // UsbDualDriveTest.unplug sets this to null, so transfers after a detach fail.
    if (drive == null) return -1;
    try {
      return endpoint.getDirection() == UsbConstants.USB_DIR_IN
          ? drive.bulkIn(buffer, offset, length) : drive.bulkOut(buffer, offset, length);
    } catch (IOException e) {
      return -1;
    }
  }

  @Implementation
  @Override
  protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
    return bulkTransfer(endpoint, buffer, 0, length, timeout);
  }
}
