package unnamed;

import android.content.Context;

// Stand-in for the push-notification service the application starts: the builder's calls do
// nothing but return the builder, and starting it does nothing.
public class het {

    public enum m {
        Notification
    }

    public static Builder b(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder a(boolean value) {
            return this;
        }

        public Builder a(m type) {
            return this;
        }

        public Builder b(boolean value) {
            return this;
        }

        public Builder c(boolean value) {
            return this;
        }

        public void a() {
        }
    }
}
