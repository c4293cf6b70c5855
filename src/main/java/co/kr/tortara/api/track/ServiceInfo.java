package co.kr.tortara.api.track;

/**
 * Whether a catalogue entry is on offer.
 */
public interface ServiceInfo
{
	/**
	 * Serviced tracks are listed; closed ones only stay playable for their owners; removed ones are
	 * dropped from the catalogue.
	 */
	enum ServiceStatus
	{
		Serviced, Closed, Removed
	}

	ServiceStatus getStatus();
}
