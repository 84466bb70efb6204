/*
 * Unlocks and queries a hardware-locked USB mass-storage drive by sending raw SCSI commands
 * through libaums. A public call on the object goes to the shared UsbUnlockHelper. The helper
 * checks the device's first interface for two bulk endpoints, opens and claims it, and wraps it in
 * a ScsiBlockDevice. It then dispatches on the UnlockCommand to read the status, read the hint or
 * unlock the drive. Every SCSI exchange goes through transferCommand, which reaches a private
 * libaums method by reflection, and each reply buffer is rewound before parsing. The product ID
 * picks between two drive families that differ in reply sizes and unlock payload layout, and
 * results come back as localized strings.
 */
package fennedex

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.util.Pair
import com.github.mjdev.libaums.driver.scsi.ScsiBlockDevice
import com.github.mjdev.libaums.driver.scsi.commands.CommandBlockWrapper
import com.github.mjdev.libaums.usb.UsbCommunication
import com.github.mjdev.libaums.usb.UsbCommunicationFactory
import com.valtalix.mz.BaseApp
import com.valtalix.mz.R
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import timber.log.Timber
import app.backup2.DeviceInfo
import commands.DriveInfoParser
import commands.HintCommand
import commands.OptimusStatusCommand
import commands.OptimusUnlockCommand
import commands.SecurityInfo
import commands.StandardUnlockCommand
import commands.StatusCommand
import model.LockState
import model.UnlockCommand

/**
 * Holds the single helper and the last device found open, shared across the process because this
 * is a Kotlin object.
 */
object UsbUnlocker {
    /**
     * Set whenever a status read during unlock, or the final result mapping, finds the drive in
     * NO_LOCK or UNLOCKED.
     */
    private var lastDevice: UsbDevice? = null
    val helper = UsbUnlockHelper()
    fun setLastDevice(device: UsbDevice?) {
        lastDevice = device
    }

    /**
     * Does all the USB and SCSI work; the internal constructor limits creation to this module, and
     * the object's helper is the instance in use.
     */
    class UsbUnlockHelper internal constructor() {
        /**
         * Maps each of the five lock states to its localized status string; the when is
         * exhaustive, so a new LockState value needs a new branch here.
         */
        private fun getStatusText(securityState: LockState): String {
            return when (securityState) {
                LockState.NO_LOCK -> BaseApp.getAppContext()
                    .getResources().getString(R.string.status_no_lock)

                LockState.LOCKED -> BaseApp.getAppContext()
                    .getResources().getString(R.string.status_locked)

                LockState.UNLOCKED -> BaseApp.getAppContext()
                    .getResources().getString(R.string.status_unlocked)

                LockState.UNLOCKS_EXCEEDED -> BaseApp.getAppContext()
                    .getResources().getString(R.string.status_locked_blocked)

                LockState.NOT_CONFIGURED -> BaseApp.getAppContext()
                    .getResources().getString(R.string.status_no_keys)
            }
        }

        /**
         * Sends the hint command into a 512-byte buffer, whose size is also passed as the expected
         * reply length, then parses the hint text. An empty hint yields the not-set string, and a
         * filled one is substituted into the hint_result format. Any failure, including a null
         * parse result hitting hint!!, becomes the try-again string instead of propagating.
         */
        private fun readHint(blockDevice: ScsiBlockDevice): String {
            return try {
                var hint: CharSequence? = null
                val replyBuffer = ByteBuffer.allocate(512)
                val hintCommand: CommandBlockWrapper = HintCommand(replyBuffer.array().size)
                transferCommand(blockDevice, hintCommand, replyBuffer)
                // clear() sets the position back to 0 so the parser reads the reply from its first
                // byte.
                replyBuffer.clear()
                hint = DriveInfoParser.parseHint(replyBuffer)
                if (hint!!.isEmpty()) {
                    return BaseApp.getAppContext().getString(R.string.str_hint_not_set)
                }
                val result = BaseApp.getAppContext().getString(R.string.hint_result)
                String.format(result, hint)
            } catch (e: Exception) {
                BaseApp.getAppContext().getString(R.string.str_try_again)
            }
        }

        /**
         * Reuses the hint command's 512-byte reply to extract the salt and iteration count for key
         * derivation; a null salt also trips the catch and so falls back as well.
         */
        private fun readDriveInfo(blockDevice: ScsiBlockDevice): Pair<String?, Int?> {
            return try {
                val replyBuffer = ByteBuffer.allocate(512)
                val hintCommand: CommandBlockWrapper =
                    HintCommand(replyBuffer.array().size)
                transferCommand(blockDevice, hintCommand, replyBuffer)
                replyBuffer.clear()
                val info = DriveInfoParser.parse(replyBuffer)
                Pair(info.salt!!, info.iterationCount)
            } catch (e: Exception) {
                // fallback salt and iteration count when the drive info cannot be read
                Pair("XQZ.", 1000)
            }
        }

        /**
         * The Optimus family replies with 16 bytes and the standard family with 17, and that
         * length is passed to the command as a single byte. Unlike the other readers this one does
         * not catch, so transfer errors reach getStatusMessage or unlockDevice.
         */
        private fun readSecurityInfo(
            blockDevice: ScsiBlockDevice,
            isOptimusDrive: Boolean
        ): SecurityInfo {
            val replyBuffer: ByteBuffer
            val infoCommand: CommandBlockWrapper
            if (isOptimusDrive) {
                replyBuffer = ByteBuffer.allocate(16)
                infoCommand = OptimusStatusCommand(replyBuffer.array().size.toByte())
            } else {
                replyBuffer = ByteBuffer.allocate(17)
                infoCommand = StatusCommand(replyBuffer.array().size.toByte())
            }
            transferCommand(blockDevice, infoCommand, replyBuffer)
            replyBuffer.clear()
            return SecurityInfo.parse(replyBuffer, isOptimusDrive)
        }

        /**
         * Accepts only a mass-storage interface with subclass 6, protocol 80 and exactly two
         * endpoints. The OUT bulk endpoint goes into first and any other bulk endpoint into
         * second. A non-bulk endpoint, or two endpoints in the same direction, leaves a slot null,
         * which the !! in sendCommand then rejects.
         */
        private fun findBulkEndpoints(usbInterface: UsbInterface): Pair<UsbEndpoint?, UsbEndpoint?>? {
            if (usbInterface.interfaceClass != UsbConstants.USB_CLASS_MASS_STORAGE ||
                usbInterface.interfaceSubclass != 6 || usbInterface.interfaceProtocol != 80
            ) {
                Timber.d("getUSBDeviceEndPoints: device interface not suitable!")
                return null
            }
            var control: UsbEndpoint? = null
            var result: UsbEndpoint? = null
            val endpointCount = usbInterface.endpointCount
            if (endpointCount != 2) {
                Timber.d("getUSBDeviceEndPoints: inteface endpoint count != 2")
                return null
            }
            for (j in 0 until endpointCount) {
                val endpoint = usbInterface.getEndpoint(j)
                Timber.d("getUSBDeviceEndPoints: found usb endpoint: $endpoint")
                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
                        control = endpoint
                    } else {
                        result = endpoint
                    }
                }
            }
            return Pair(control, result)
        }

        /**
         * The salt and password are concatenated, encoded with the device charset, and hashed with
         * SHA-256 once per iteration, each round hashing the previous digest. For example, salt
         * "ab", password "pw" and 1000 iterations hash the bytes of "abpw" 1000 times, giving a
         * 32-byte key. With 0 iterations the raw encoded bytes come back unhashed. Returns null
         * only when SHA-256 is unavailable.
         */
        private fun deriveKey(password: String, salt: Pair<String?, Int?>): ByteArray? {
            val iv = salt.first
            val iterations = salt.second!!
            var digest: MessageDigest
            try {
                var result = (iv + password).toByteArray(DeviceInfo.getInstance().charset)
                digest = MessageDigest.getInstance("SHA-256")

                for (i in 0 until iterations)
                    result = digest.digest(result)
                return result
            } catch (e: NoSuchAlgorithmException) {
                return null
            }
        }

        private fun buildUnlockCommand(
            cookedPassword: ByteArray,
            passwordLength: Short,
            encryptUnlockDataSize: Byte
        ): ByteBuffer {
            // Standard layout for a 32-byte key: one fixed byte, five zero bytes, the 2-byte
            // password length in ByteBuffer's default big-endian order, then the key, so 1+5+2+32
            // = 40. A key longer than the remaining space throws BufferOverflowException.
            val data = ByteBuffer.allocate(encryptUnlockDataSize.toInt())
            data.put(69.toByte())
            data.put(0x00.toByte())
            data.put(0x00.toByte())
            data.put(0x00.toByte())
            data.put(0x00.toByte())
            data.put(0x00.toByte())
            data.putShort(passwordLength)
            for (b in cookedPassword) {
                data.put(b)
            }
            // clear() resets position to 0 and limit to capacity, so the whole payload is sent
            // rather than the empty remainder.
            data.clear()
            return data
        }

        private fun buildOptimusUnlockCommand(
            cookedPassword: ByteArray,
            passwordLength: Short,
            encryptUnlockDataSize: Byte
        ): ByteBuffer {
            // Optimus layout for a 32-byte key: two zero bytes, the key, then two zero bytes, so
            // 2+32+2 = 36. The passwordLength argument is not written in this layout.
            val data = ByteBuffer.allocate(encryptUnlockDataSize.toInt())
            data.put(0x00.toByte())
            data.put(0x00.toByte())
            for (b in cookedPassword) {
                data.put(b)
            }
            data.put(0x00.toByte())
            data.put(0x00.toByte())
            data.clear()
            return data
        }

        fun runCommand(
            command: UnlockCommand,
            usbManager: UsbManager,
            device: UsbDevice
        ): String? {
            // Passes an empty password, which the STATUS and HINT paths never read.
            return sendCommand(command, usbManager, device, "")
        }

        fun sendCommand(
            command: UnlockCommand, usbManager: UsbManager, device: UsbDevice, password: String
        ): String? {
            // Default result, returned unchanged by every early exit before a command runs.
            var value = BaseApp.getAppContext().getString(R.string.str_try_again)

            if (device.getInterfaceCount() < 1) {
                Timber.d("sendOperation : Wrong interfaces count found!")
                value = BaseApp.getAppContext().getString(R.string.str_try_again)
                return value
            }

            //check for device is optimus or standard
            val OPTIMUS_PRODUCT_ID = 0x55DD
            val STANDARD_PRODUCT_ID = 0x2680
            // Only the Optimus product ID selects the 16-byte status reply and the 36-byte unlock
            // layout; the standard drive takes the 17-byte reply and the 40-byte layout.
            val isOptimusDrive =
                device.getProductId() == OPTIMUS_PRODUCT_ID

            // Only the first interface is inspected; if it lacks the expected class or endpoints,
            // the call returns the try-again string without opening the device.
            val usbInterface = device.getInterface(0)
            val endpoints = findBulkEndpoints(usbInterface)

            if (endpoints == null) {
                return value;
            }
            val deviceConnection = usbManager.openDevice(device)
            if (deviceConnection == null) {
                Timber.d("sendOperation:  deviceConnection is null!")
                value = BaseApp.getAppContext().getString(R.string.str_try_again)
                return value
            }
            // Claiming with force set to true lets Android detach a kernel driver bound to the
            // interface; on failure the opened connection is closed before returning.
            if (!deviceConnection
                    .claimInterface(usbInterface, true)
            ) {
                Timber.d("sendOperation: could not claim interface!")
                deviceConnection.close()
                value = BaseApp.getAppContext().getString(R.string.str_try_again)
                return value
            }

            // The OUT endpoint (first) and the other bulk endpoint (second) are handed to the
            // libaums transport in that order; a null in either throws here.
            val transport: UsbCommunication = UsbCommunicationFactory.createUsbCommunication(
                deviceConnection,
                endpoints.first!!,
                endpoints.second!!
            )

            val blockDevice =
                ScsiBlockDevice(transport)

            // The STATUS, UNLOCK and HINT branches catch their own failures and turn them into
            // strings, so on those paths the connection below is closed.
            when (command) {
                UnlockCommand.STATUS -> value = getStatusMessage(blockDevice, isOptimusDrive)
                UnlockCommand.INQURY -> TODO()
                UnlockCommand.UNLOCK -> value = unlockDrive(
                    blockDevice, device,
                    password, isOptimusDrive
                )

                UnlockCommand.HINT -> value = readHint(blockDevice)
            }
            deviceConnection.close()
            return value
        }

        /**
         * Reads and maps the lock state. The libaums recovery-exhausted failure is recognized by
         * its exact message text and becomes the literal "SSD Libaums Error". Any other failure,
         * including a null state, gives the try-again string.
         */
        private fun getStatusMessage(blockDevice: ScsiBlockDevice, isOptimusDrive: Boolean): String {
            var value: String
            try {
                val securityInfo =
                    readSecurityInfo(blockDevice, isOptimusDrive)
                val securityState = securityInfo.securityState
                value = getStatusText(securityState!!)
            } catch (e: Exception) {
                Timber.d("Exception occur while retrving the status ")
                Timber.e(e)
                value = if (e.message
                        ?.contains("MAX_RECOVERY_ATTEMPTS Exceeded while trying to transfer command to device, please reattach device and try again") == true
                ) {
                    "SSD Libaums Error"
                } else {
                    BaseApp.getAppContext().getString(R.string.str_try_again)
                }
            }
            return value
        }

        /**
         * Thin wrapper over unlockDevice; toString() turns its nullable result into a non-null
         * String.
         */
        private fun unlockDrive(
            blockDevice: ScsiBlockDevice,
            device: UsbDevice,
            buffer: String,
            isOptimusDrive: Boolean
        ): String {
            return unlockDevice(
                blockDevice,
                buffer, device, isOptimusDrive
            ).toString()
        }

        /**
         * The method is looked up and made accessible on every call. InvocationTargetException is
         * unwrapped so callers see the original exception, such as an IOException, and not the
         * reflection wrapper.
         */
        private fun transferCommand(
            blockDevice: ScsiBlockDevice,
            command: CommandBlockWrapper,
            buffer: ByteBuffer
        ) {
            // transferCommand is private in libaums 0.6.0
            val transfer = ScsiBlockDevice::class.java.getDeclaredMethod(
                "transferCommand", CommandBlockWrapper::class.java, ByteBuffer::class.java
            )
            transfer.isAccessible = true
            try {
                transfer.invoke(blockDevice, command, buffer)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }

        /**
         * Reads the status and stops early if the drive is already open or blocked. Otherwise it
         * derives the key from the drive's salt, sends the family-specific unlock payload, then
         * re-reads and maps the status. status holds the last state read successfully, starting at
         * LOCKED, and the catch blocks report on it. IOException and InvocationTargetException
         * count as a password mismatch and other exceptions do not, so a LOCKED drive whose unlock
         * transfer throws IOException yields the incorrect-password string.
         */
        private fun unlockDevice(
            blockDevice: ScsiBlockDevice,
            password: String,
            device: UsbDevice,
            isOptimusDrive: Boolean
        ): String? {
            var status = LockState.LOCKED
            return try {
                val securityInfo =
                    readSecurityInfo(blockDevice, isOptimusDrive)
                status = securityInfo.securityState!!
                if (status == LockState.NO_LOCK ||
                    status == LockState.UNLOCKED
                ) {
                    setLastDevice(device)
                    return BaseApp.getAppContext().getResources()
                        .getString(R.string.status_unlocked)
                } else if (status == LockState.UNLOCKS_EXCEEDED) {
                    return BaseApp.getAppContext().getResources()
                        .getString(R.string.str_unlock_exceed)
                }
                val derived = deriveKey(password, readDriveInfo(blockDevice))
                // If SHA-256 is unavailable no unlock payload is sent, but the status is still
                // re-read and reported.
                if (derived != null) {
                    val transport: CommandBlockWrapper
                    val encryptUnlockDataSize: Byte
                    val command: ByteBuffer
                    if (isOptimusDrive) {
                        encryptUnlockDataSize = 36.toByte()
                        transport = OptimusUnlockCommand(encryptUnlockDataSize)
                        command = buildOptimusUnlockCommand(
                            derived, securityInfo.passwordLength,
                            encryptUnlockDataSize
                        )
                    } else {
                        encryptUnlockDataSize = 40.toByte()
                        transport = StandardUnlockCommand(encryptUnlockDataSize)
                        command = buildUnlockCommand(
                            derived, securityInfo.passwordLength,
                            encryptUnlockDataSize
                        )
                    }

                    //data transfer to the Device
                    try {
                        // The recovery-exhausted libaums error returns its literal message at
                        // once; any other failure is rethrown to the outer catch blocks while
                        // status still holds the pre-unlock state.
                        transferCommand(blockDevice, transport, command)
                    } catch (e: Exception) {
                        if (e.message
                                ?.contains("MAX_RECOVERY_ATTEMPTS Exceeded while trying to transfer command to device, please reattach device and try again") == true
                        ) {
                            return "SSD Libaums Error"
                        } else {
                            throw e
                        }
                    }
                }

                //get the device status info again after unlock operation
                val newSecurityInfo =
                    readSecurityInfo(blockDevice, isOptimusDrive)
                status = newSecurityInfo.securityState!!
                resultForState(status, device, false)
            } catch (e: IOException) {
                resultForState(status, device, true)
            } catch (e: InvocationTargetException) {
                resultForState(status, device, true)
            } catch (e: Exception) {
                resultForState(status, device, false)
            }
        }


        /**
         * Maps a final lock state to the user-facing result. NO_LOCK and UNLOCKED also record the
         * device as the last one seen open. A LOCKED state is reported as a wrong password only
         * when passwordMismatched is set, and as the libaums error string otherwise.
         * NOT_CONFIGURED falls through to try-again.
         */
        fun resultForState(
            status: LockState,
            device: UsbDevice,
            passwordMismatched: Boolean
        ): String? {
            Timber.d("unlock--status response: $status")
            return if (status == LockState.NO_LOCK || status == LockState.UNLOCKED) {
                setLastDevice(device)
                BaseApp.getAppContext().getResources().getString(R.string.status_unlocked)
            } else if (status == LockState.UNLOCKS_EXCEEDED) {
                BaseApp.getAppContext().getResources()
                    .getString(R.string.str_unlock_exceed)
            } else if (status == LockState.LOCKED) {
                if (passwordMismatched) BaseApp.getAppContext().getResources()
                    .getString(R.string.str_incorect_pass) else BaseApp.getAppContext()
                    .getResources()
                    .getString(R.string.str_libaums_error)
            } else {
                BaseApp.getAppContext().getString(R.string.str_try_again)
            }
        }
    }

    /**
     * Java-callable entry for commands that need no password.
     */
    @JvmStatic
    fun runCommand(command: UnlockCommand, usbManager: UsbManager, device: UsbDevice): String? {
        return helper.runCommand(command, usbManager, device)
    }

    /**
     * Java-callable entry that forwards buffer as the password for the UNLOCK path.
     */
    @JvmStatic
    fun runCommandWithPassword(
        command: UnlockCommand, usbManager: UsbManager,
        device: UsbDevice, buffer: String
    ): String? {
        return helper.sendCommand(command, usbManager, device, buffer)
    }

}
