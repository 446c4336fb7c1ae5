package loginservice;

/** The kind of service LoginMode registers as QQ. */
public abstract class QqLoginService extends LoginService {
}
