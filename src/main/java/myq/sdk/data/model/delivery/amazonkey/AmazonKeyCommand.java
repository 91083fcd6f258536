/*
 * Command values with no shared methods. Continue, skip and dismiss each have one shared instance
 * and a private constructor, so they are compared by identity. ResurfaceAction carries a day count
 * and compares by value.
 */
package myq.sdk.data.model.delivery.amazonkey;

public interface AmazonKeyCommand {

   final class ContinueAction implements AmazonKeyCommand {
      public static final ContinueAction INSTANCE = new ContinueAction();

      private ContinueAction() {
      }
   }

   final class SkipAction implements AmazonKeyCommand {
      public static final SkipAction INSTANCE = new SkipAction();

      private SkipAction() {
      }
   }

   final class DismissAction implements AmazonKeyCommand {
      public static final DismissAction INSTANCE = new DismissAction();

      private DismissAction() {
      }
   }

   final class ResurfaceAction implements AmazonKeyCommand {
      private final int days;

      public ResurfaceAction(int days) {
         this.days = days;
      }

      public final int getDays() {
         return days;
      }

      /**
       * Two instances with equal days are equal and hash alike, so one Resurface(3) matches any
       * other Resurface(3).
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         }
         if (!(other instanceof ResurfaceAction)) {
            return false;
         }
         ResurfaceAction resurfaceAction = (ResurfaceAction)other;
         return days == resurfaceAction.days;
      }

      @Override
      public int hashCode() {
         return days;
      }

      @Override
      public String toString() {
         return "Resurface(days=" + days + ")";
      }
   }
}
