package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Audio playback states implemented by the audio player.
 */
public enum PlayerState
{
	/**
	 * Each state carries the player state code that getStateCode returns (see Player.stateName).
	 */
	Idle(200),
	Initialized(200),
	Preparing(200),
	Prepared(300),
	Started(400),
	Stopped(300),
	Paused(300),
	/**
	 * The audio playback finished.
	 */
	PlaybackCompleted(300),
	/**
	 * The player is in the closed state and should not be used 
	 * any longer.
	 */
	End(0),
	/**
	 * Errors occurred in the player.
	 */
	Error(200);

	List validNext;

	/**
	 * validNext lists the states that may come before each state; Idle, End and Error accept any
	 * of them.
	 */
	static
	{
		Idle.validNext = Arrays.asList(PlayerState.allStates());
		Initialized.validNext = Arrays.asList(new PlayerState[] { Idle });
		Preparing.validNext = Arrays.asList(new PlayerState[] { Initialized, Stopped });
		Prepared.validNext = Arrays.asList(new PlayerState[] { Initialized, Preparing, Stopped });
		Started.validNext = Arrays.asList(new PlayerState[] { Prepared, Paused, PlaybackCompleted });
		Stopped.validNext = Arrays.asList(new PlayerState[] { Prepared, Started, Paused, PlaybackCompleted });
		Paused.validNext = Arrays.asList(new PlayerState[] { Started });
		PlaybackCompleted.validNext = Arrays.asList(new PlayerState[] { Started });
		End.validNext = Arrays.asList(PlayerState.allStates());
		Error.validNext = Arrays.asList(PlayerState.allStates());
	}
	
	private final int stateCode;
	PlayerState(int stateCode)
	{
		this.stateCode = stateCode;
	}

	public static PlayerState[] allStates()
	{
		// Returns a copy so callers cannot reorder the values array.
		return values().clone();
	}
	
	public int getStateCode()
	{
		return stateCode;
	}
}
