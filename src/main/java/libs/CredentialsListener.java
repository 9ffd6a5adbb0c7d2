package libs;

/**
 * Receives the credentials a sign-in produced once its dialog is closed (RenameTask kind 16).
 */
public interface CredentialsListener {
	void onCredentials(Credentials credentials);
}
