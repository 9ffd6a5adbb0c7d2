/*
 * Annotation kept at run time that attaches an Asn1Type, read through type().
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeTag
{
	public abstract Asn1Type type();
}
