// Stand-in for alt236's Bluetooth LE library resolver (not served here): readable names for BluetoothClass values.
package uk.co.alt236.bluetoothlelib.resolvers;

import android.bluetooth.BluetoothClass;

public final class BluetoothClassResolver {

    private BluetoothClassResolver() {
    }

    public static String resolveDeviceClass(int deviceClass) {
        switch (deviceClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER: return "Camcorder";
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO: return "Car Audio";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE: return "Handsfree";
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES: return "Headphones";
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO: return "HiFi Audio";
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER: return "Loudspeaker";
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE: return "Microphone";
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO: return "Portable Audio";
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX: return "Set Top Box";
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED: return "Audio/Video (Uncategorized)";
            case BluetoothClass.Device.AUDIO_VIDEO_VCR: return "VCR";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA: return "Video Camera";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING: return "Video Conferencing";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER: return "Video Display and Loudspeaker";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY: return "Video Gaming Toy";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR: return "Video Monitor";
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET: return "Wearable Headset";
            case BluetoothClass.Device.COMPUTER_DESKTOP: return "Desktop Computer";
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA: return "Handheld PC/PDA";
            case BluetoothClass.Device.COMPUTER_LAPTOP: return "Laptop Computer";
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA: return "Palm Size PC/PDA";
            case BluetoothClass.Device.COMPUTER_SERVER: return "Server Computer";
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED: return "Computer (Uncategorized)";
            case BluetoothClass.Device.COMPUTER_WEARABLE: return "Wearable Computer";
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE: return "Blood Pressure Monitor";
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY: return "Health Data Display";
            case BluetoothClass.Device.HEALTH_GLUCOSE: return "Glucose Meter";
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER: return "Pulse Oximeter";
            case BluetoothClass.Device.HEALTH_PULSE_RATE: return "Pulse Rate Monitor";
            case BluetoothClass.Device.HEALTH_THERMOMETER: return "Thermometer";
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED: return "Health (Uncategorized)";
            case BluetoothClass.Device.HEALTH_WEIGHING: return "Weighing Scale";
            case BluetoothClass.Device.PERIPHERAL_KEYBOARD: return "Keyboard";
            case BluetoothClass.Device.PERIPHERAL_KEYBOARD_POINTING: return "Keyboard and Pointing Device";
            case BluetoothClass.Device.PERIPHERAL_NON_KEYBOARD_NON_POINTING: return "Peripheral (Uncategorized)";
            case BluetoothClass.Device.PERIPHERAL_POINTING: return "Pointing Device";
            case BluetoothClass.Device.PHONE_CELLULAR: return "Cellphone";
            case BluetoothClass.Device.PHONE_CORDLESS: return "Cordless Phone";
            case BluetoothClass.Device.PHONE_ISDN: return "ISDN Phone";
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY: return "Modem or Gateway";
            case BluetoothClass.Device.PHONE_SMART: return "Smartphone";
            case BluetoothClass.Device.PHONE_UNCATEGORIZED: return "Phone (Uncategorized)";
            case BluetoothClass.Device.TOY_CONTROLLER: return "Toy Controller";
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE: return "Doll/Action Figure";
            case BluetoothClass.Device.TOY_GAME: return "Game";
            case BluetoothClass.Device.TOY_ROBOT: return "Robot";
            case BluetoothClass.Device.TOY_UNCATEGORIZED: return "Toy (Uncategorized)";
            case BluetoothClass.Device.TOY_VEHICLE: return "Vehicle";
            case BluetoothClass.Device.WEARABLE_GLASSES: return "Glasses";
            case BluetoothClass.Device.WEARABLE_HELMET: return "Helmet";
            case BluetoothClass.Device.WEARABLE_JACKET: return "Jacket";
            case BluetoothClass.Device.WEARABLE_PAGER: return "Pager";
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED: return "Wearable (Uncategorized)";
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH: return "Wrist Watch";
            default: return unknown(deviceClass);
        }
    }

    public static String resolveMajorDeviceClass(int majorClass) {
        switch (majorClass) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO: return "Audio/Video";
            case BluetoothClass.Device.Major.COMPUTER: return "Computer";
            case BluetoothClass.Device.Major.HEALTH: return "Health";
            case BluetoothClass.Device.Major.IMAGING: return "Imaging";
            case BluetoothClass.Device.Major.MISC: return "Misc";
            case BluetoothClass.Device.Major.NETWORKING: return "Networking";
            case BluetoothClass.Device.Major.PERIPHERAL: return "Peripheral";
            case BluetoothClass.Device.Major.PHONE: return "Phone";
            case BluetoothClass.Device.Major.TOY: return "Toy";
            case BluetoothClass.Device.Major.UNCATEGORIZED: return "Uncategorized";
            case BluetoothClass.Device.Major.WEARABLE: return "Wearable";
            default: return unknown(majorClass);
        }
    }

    private static String unknown(int value) {
        return String.format("Unknown (0x%04X)", value);
    }
}
