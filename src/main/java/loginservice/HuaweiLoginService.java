package loginservice;

/** The kind of service LoginMode registers as HUAWEI. */
public abstract class HuaweiLoginService extends LoginService {
}
