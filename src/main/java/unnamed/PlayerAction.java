package unnamed;

import static unnamed.PlayerState.*;

import java.util.Arrays;
import java.util.List;

/**
 * Each action names the state it leads to and the states it may run in; a null target means the
 * action leaves the state unchanged.
 */
public enum PlayerAction {
	setVolume(null,       Arrays.asList(Idle, Initialized, Stopped, Prepared, Started, Paused, PlaybackCompleted)), 
	start(Started,        Arrays.asList(Prepared, Started, Paused, PlaybackCompleted)),
	stop(Stopped,         Arrays.asList(Prepared, Started, Stopped, Paused, PlaybackCompleted)),
	setLooping(null,      Arrays.asList(Idle, Initialized, Stopped, Prepared, Started, Paused, PlaybackCompleted)),
	setDataSource(Initialized,    Arrays.asList(Idle)),
	setAudioStreamType(null,      Arrays.asList(Idle, Initialized, Stopped, Prepared, Started, Paused, PlaybackCompleted)), 
	seekTo(null,                  Arrays.asList(Prepared, Started, Paused, PlaybackCompleted)),
	/**
	 * reset lists Error explicitly, unlike the other actions.
	 */
	reset(Idle,          Arrays.asList(Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted, Error)),
	prepare(Prepared,    Arrays.asList(Initialized, Stopped)),
	prepareAsync(Preparing, Arrays.asList(Initialized, Stopped)),
	pause(Paused,         Arrays.asList(Started, Paused)),
	getCurrentPosition(null, Arrays.asList(Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted)),
	getDuration(null,        Arrays.asList(Prepared, Started, Paused, Stopped, PlaybackCompleted)),
	isPlaying(null,          Arrays.asList(Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted)),
	/**
	 * release and newInstance accept every state, so they are always allowed.
	 */
	release(End,             Arrays.asList(PlayerState.allStates())),
	newInstance(Idle, Arrays.asList(PlayerState.allStates()));
	
	//the state each action is going to result in
	final PlayerState targetState;

	// the states in which this action is valid
	private final List validStates;
	
	PlayerAction(PlayerState targetState, List validStates) {
		this.targetState = targetState;
		this.validStates = validStates;
	} 
	
	private boolean isValidState(PlayerState state) {
		return validStates.contains(state);
	}
	
	/** 
	 * @param instance the player to check the state of
	 * @return true if this action can be performed on the state player is currently in
	 */
	public boolean canRunOn(SoundPlayer instance) {
		// An Error state is reset before the check, so an action listed for Idle can still run on
		// a player that had failed.
		if (instance.state == Error && this != reset) instance.resetPlayer();
		return isValidState(instance.state);
	}
}
