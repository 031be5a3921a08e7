/*
 * Checked exception adding nothing to Exception; only its type distinguishes it.
 */
package it.seldevan.fticker.client;

public class FTickerServiceException extends Exception {

}
