/*
 * Checked exception with no fields or message, told apart only by type.
 */
package co.kr.tortara.game.api;

@SuppressWarnings("serial")
public final class ApiException extends Exception
{	

}
