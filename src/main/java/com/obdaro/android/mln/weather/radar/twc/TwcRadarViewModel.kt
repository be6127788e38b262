/*
 * Tracks the radar map's location, units, play/loading animation state and loop progress, and
 * whether the location is locked to a channel override. setManager must run before setOverride or
 * setWeatherState, because reading manager earlier throws IllegalStateException. Location, units,
 * animation state, looping and progress are exposed through isReady.gate. A found override channel
 * sets the lock, and while it holds, later weather states and setLocation calls leave the location
 * unchanged.
 */
package com.obdaro.android.mln.weather.radar.twc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.lifecycle.gate

class TwcRadarViewModel : ViewModel() {
  private lateinit var _manager: ChannelManager<WeatherContentChannel>

  private val _isLocked = MutableLiveData(false)
  private val _isReady = MutableLiveData(false)

  private val _location = MutableLiveData<Location>()
  private val _units = MutableLiveData<WeatherService.Units>()

  internal val _isPlaying = MutableLiveData(false)
  internal val _isLoading = MutableLiveData(false)

  /**
   * Starts as PAUSED and is recomputed when either source changes, reading the other source's
   * current value.
   */
  private val _animationState: MediatorLiveData<AnimationState> =
      MediatorLiveData<AnimationState>()
          .also { it.value = AnimationState.PAUSED }
          .apply {
            addSource(_isPlaying) { playing ->
              value = AnimationState.from(playing, _isLoading.value)
            }
            addSource(_isLoading) { isLoading ->
              value = AnimationState.from(_isPlaying.value, isLoading)
            }
          }

  private val _isLooping: MutableLiveData<Boolean> = MutableLiveData(false)
  private val _loopProgress = MutableLiveData<LoopProgress>()

  val isReady: LiveData<Boolean>
    get() = _isReady

  val isLocked: LiveData<Boolean>
    get() = _isLocked

  val location: LiveData<Location> = isReady.gate(_location)
  val units: LiveData<WeatherService.Units> = isReady.gate(_units)
  val animationState: LiveData<AnimationState> = isReady.gate(_animationState)
  /**
   * Every read of this getter calls gate again and gets a new LiveData. The same applies to
   * loopProgress.
   */
  val isLooping: LiveData<Boolean>
      get() = isReady.gate(_isLooping)

  val loopProgress: LiveData<LoopProgress>
      get() = isReady.gate(_loopProgress)


  private val manager: ChannelManager<WeatherContentChannel>
    get() {
      if(::_manager.isInitialized)
      return _manager 
      else
        throw IllegalStateException("Unable to access Channel manager before being set")
    }

  fun setReady(isReady: Boolean) {
    // Uses postValue, so it can be called off the main thread, unlike the other setters, which
    // assign value directly.
    _isReady.postValue(isReady)
  }

  fun setManager(manager: ChannelManager<WeatherContentChannel>) {
    _manager = manager
  }

  /**
   * A null id or an unknown subscription clears the lock and leaves the location as it was. A
   * found channel locks the location and moves it there, with fromState set to true.
   */
  fun setOverride(channelId: String?) {
    channelId?.let {
      manager.getSubscription(it)?.channel
    }.also { override ->
      _isLocked.value = override != null
      override?.also {
        _location.value = Location(override.latitude, override.longitude, true)
      }
    }
  }

  fun setWeatherState(state: CurrentWeatherState) {
    _units.value = state.temperatureUnit
    // Units are updated in every case. The location follows the resolved channel only while no
    // override lock is set.
    if (isLocked.value != true) {
      WeatherUtils.resolveWeatherContentChannel(state, manager)
          .also {
            _location.value = Location(it.latitude, it.longitude, true)
          }
    }
  }

  fun setLocation(latitude: Double, longitude: Double) {
    // Applies only when the lock is exactly false, and fromState false marks the location as
    // user-chosen.
    if (_isLocked.value == false) {
      _location.value = Location(latitude, longitude, false)
    }
  }

  fun togglePlay() {
    _isPlaying.value?.also {
      _isPlaying.value = !it
    } ?: throw IllegalStateException("isPlaying should always have a state")
  }

  fun setLoading(isLoading: Boolean) {
    _isLoading.value = isLoading
  }

  fun setIsLooping(isLooping: Boolean) {
    _isLooping.value = isLooping
  }
  /**
   * The parameter order differs from LoopProgress: pastFrames goes before totalFrames there, and
   * timestamp becomes frameMillis.
   */
  fun setProgress(timestamp: Long?, frame: Int, totalFrames: Int, pastFrames: Int?) {
    _loopProgress.value = LoopProgress(timestamp, frame, pastFrames, totalFrames)
  }

  data class Location(val latitude: Double, val longitude: Double, val fromState: Boolean)

  data class LoopProgress(val frameMillis: Long?, val frame: Int, val pastFrames: Int?, val totalFrames: Int)


  enum class AnimationState {
    PAUSED,
    PLAYING,
    LOADING;

    companion object {
      /**
       * When not playing, the result is PAUSED whatever loading is. Playing and loading gives
       * LOADING. Playing with loading false or null gives PLAYING.
       */
      fun from(playing: Boolean?, loading: Boolean?) = when {
          playing != true -> PAUSED
          loading == true -> LOADING
          else -> PLAYING
      }
    }
  }
}
