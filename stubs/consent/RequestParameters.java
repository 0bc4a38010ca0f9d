/* Stand-in for the consent-form client: not the real library. Request parameters are accepted and ignored. */
package consent;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder setUnderAgeTag(boolean underAge) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
