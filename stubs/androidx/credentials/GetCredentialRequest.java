// Stand-in for androidx.credentials (see CredentialManager): the options a sign-in may answer.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    private final List<GetCustomCredentialOption> credentialOptions;

    private GetCredentialRequest(List<GetCustomCredentialOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    public List<GetCustomCredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<GetCustomCredentialOption> credentialOptions = new ArrayList<>();

        public Builder addCredentialOption(GetCustomCredentialOption credentialOption) {
            credentialOptions.add(credentialOption);
            return this;
        }

        /**
         * An empty option list builds here, while androidx's request throws
         * IllegalArgumentException for one.
         */
        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(credentialOptions));
        }
    }
}
