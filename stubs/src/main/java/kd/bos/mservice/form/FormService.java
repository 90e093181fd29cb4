// Stand-in for the host platform's form service (only its simple name serves as a route).
package kd.bos.mservice.form;

public interface FormService {
}
