package norterex;

/**
 * A git run that failed. The message a caller reads is the one buildMessage builds.
 */
public class CommandFailedException extends GitException {

	private final String message;
	private final String detail;

	public CommandFailedException(String message, String detail) {
		super(message);
		this.message = message;
		this.detail = detail;
	}

	public String getDetail() {
		return this.detail;
	}

	public String buildMessage() {
		return this.message;
	}

	@Override
	public String getMessage() {
		return this.buildMessage();
	}

}
