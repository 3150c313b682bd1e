package app.download;

import com.android.onemode.activities.AntiTheftActivity;

import events.EventType;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import logging.Logger;

/**
 * Logs a SYNC event for the activity.
 */
public final class SyncCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AntiTheftActivity activity;

   public SyncCoroutine(AntiTheftActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SyncCoroutine(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Runs synchronously on a fresh instance and never suspends, so the caller always receives
      // Unit.
      SyncCoroutine task = (SyncCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      // Failures are logged and not rethrown, so the coroutine always completes normally.
      try {
         Logger.logEvent(this.activity, EventType.SYNC);
      } catch (Exception e) {
         Logger.logError(e);
      }

      return Unit.INSTANCE;
   }
}
