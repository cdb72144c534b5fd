/*
 * Routes keypad keys to the rotor view only while it is on screen: digit, star and pound keys
 * select an item by position, and other keys go to navigation handling. While the rotor is hidden,
 * dispatchKey does nothing.
 */
package com.wellelor.keyhandling;

import android.view.KeyEvent;

import com.wellelor.superime.SuperIMEService;

/**
 * Routes keypad keys to the rotor view while it is shown.
 */
public class KeyActions {

    /**
     * Needs both a non-null rotor view and isShown, which also requires its ancestors to be
     * visible.
     */
    public static boolean isRotorShown(SuperIMEService service) {
        if ((service.inputViewController.getRotorView() != null)
                && (service.inputViewController.getRotorView().isShown())) {
            return true;
        }
        return false;
    }

    public static void dispatchKey(SuperIMEService service, int keyCode) {
        if (isRotorShown(service)) {
            int index = keyToIndex(service, keyCode);
            // Keys without an index (-1) are treated as navigation keys.
            if (index >= 0) {
                service.inputViewController.selectItem(index);
            } else {
                handleNavigationKey(service, keyCode);
            }
        }
    }

    /**
     * Indices follow the keypad read row by row: 1 to 9 give 0 to 8, star gives 9, 0 gives 10 and
     * pound gives 11; any other key gives -1.
     */
    public static int keyToIndex(SuperIMEService imeService, int keyCode) {
        int result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                result = 10;
                break;
            case KeyEvent.KEYCODE_1:
                result = 0;
                break;
            case KeyEvent.KEYCODE_2:
                result = 1;
                break;
            case KeyEvent.KEYCODE_3:
                result = 2;
                break;
            case KeyEvent.KEYCODE_4:
                result = 3;
                break;
            case KeyEvent.KEYCODE_5:
                result = 4;
                break;
            case KeyEvent.KEYCODE_6:
                result = 5;
                break;
            case KeyEvent.KEYCODE_7:
                result = 6;
                break;
            case KeyEvent.KEYCODE_8:
                result = 7;
                break;
            case KeyEvent.KEYCODE_9:
                result = 8;
                break;
            case KeyEvent.KEYCODE_STAR:
                result = 9;
                break;
            case KeyEvent.KEYCODE_POUND:
                result = 11;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    public static void handleNavigationKey(SuperIMEService service, int keyCode) {
        // Back resets the rotor, center reselects, and the two vertical directions pass opposite
        // flags to moveRotor; any other key is ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                service.inputViewController.resetRotor();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                service.inputViewController.moveRotor(false);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                service.inputViewController.moveRotor(true);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                service.inputViewController.reselectRotor();
                break;
            default:

                break;

        }
    }
}
