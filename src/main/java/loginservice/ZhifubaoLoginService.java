package loginservice;

/** The kind of service LoginMode registers as ZHIFUBAO. */
public abstract class ZhifubaoLoginService extends LoginService {
}
