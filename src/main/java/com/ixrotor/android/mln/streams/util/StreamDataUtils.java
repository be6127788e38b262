/*
 * Answers capability questions about StreamData objects. Each check first tests whether the object
 * implements the matching nested interface and, where that interface has a flag, reads it. Objects
 * without the interface, and null, count as false, or as Direction.NONE for guarding. The enum has
 * no constants, so it only holds static members. The Func1 constants wrap the predicates for use
 * where RxJava expects a filter function. toStringHelper combines them into a debug description.
 */
package com.ixrotor.android.mln.streams.util;

import com.google.common.base.MoreObjects;
import com.ixrotor.android.mln.streams.adapter.StreamData;

import rx.functions.Func1;

/**
 * Utility class for StreamData classes that helps understand the configuration for the given
 * {@link com.ixrotor.android.mln.streams.adapter.StreamData}
 */
public enum StreamDataUtils {
  /**
   * An empty constant list means there are no instances.
   */
  ;

  public static boolean isWide(StreamData streamData) {
    return streamData instanceof StreamData.Spannable && ((StreamData.Spannable) streamData).isWide();
  }

  public static boolean isMovable(StreamData streamData) {
    return streamData instanceof StreamData.Movable && ((StreamData.Movable) streamData).isMovable();
  }

  public static boolean isRouterRemovable(StreamData streamData) {
    return streamData instanceof StreamData.RouterRemovable && ((StreamData.RouterRemovable) streamData).isRemovable();
  }

  public static boolean isFlexible(StreamData streamData) {
    return streamData instanceof StreamData.Flexible && ((StreamData.Flexible) streamData).isFlexible();
  }

  public static boolean isRemovable(StreamData streamData) {
    // Only the interface matters here, with no flag to read, unlike isRouterRemovable.
    return streamData instanceof StreamData.Removable;
  }

  public static StreamData.Guardable.Direction getGuardingDirection(StreamData streamData) {
    // Stays NONE for anything that is not Guardable, including null.
    StreamData.Guardable.Direction directionToGuard = StreamData.Guardable.Direction.NONE;
    if (streamData instanceof StreamData.Guardable) {
      directionToGuard = ((StreamData.Guardable) streamData).getGuardingDirection();
    }
    return directionToGuard;
  }

  public static MoreObjects.ToStringHelper toStringHelper(StreamData streamData) {
    // streamData must be non-null because getId is called on it. The helper is returned unfinished
    // so callers can add fields before calling toString.
    return MoreObjects.toStringHelper(streamData)
        .add("id", streamData.getId())
        .add("isWide", isWide(streamData))
        .add("isFlexible", isFlexible(streamData))
        .add("isRemovable", isRemovable(streamData))
        .add("guarding", getGuardingDirection(streamData));
  }

  /**
   * Stateless, so the same instance can be shared by every filter that needs it.
   */
  public static final Func1<StreamData, Boolean> WIDE_FILTER = new Func1<StreamData, Boolean>() {
    @Override
    public Boolean call(StreamData streamData) {
      return isWide(streamData);
    }
  };

  public static final Func1<StreamData, Boolean> FLEXIBLE_FILTER = new Func1<StreamData, Boolean>() {
    @Override
    public Boolean call(StreamData streamData) {
      return isFlexible(streamData);
    }
  };

  public static final Func1<StreamData, Boolean> REMOVABLE_FILTER = new Func1<StreamData, Boolean>() {
    @Override
    public Boolean call(StreamData streamData) {
      return isRemovable(streamData);
    }
  };
}
