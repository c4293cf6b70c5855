package co.kr.tortara.api;

/**
 * 요청 예외.
 */
@SuppressWarnings("serial")
public final class RequestException extends Exception
{

}
