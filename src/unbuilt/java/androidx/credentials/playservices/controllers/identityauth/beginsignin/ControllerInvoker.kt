/*
 * Wraps a case number and two untyped inputs in a no-argument function, so that one class can
 * stand for many different deferred calls. Cases 0 to 15 cast the inputs to the types a controller
 * helper expects, pass them on and return whatever that helper returns. Any other case treats the
 * inputs as an element descriptor and a JSON format. It then builds a map from every alternative
 * element name to the index of the element that declares it, and rejects a name that is claimed
 * twice. The fields are read-only, so every call of invoke sees the same inputs.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import androidx.credentials.CreateCredentialResponse
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController

import descriptors.ElementDescriptor
import descriptors.ElementKind
import errors.DescriptorException
import jsonformat.ElementNames
import jsonformat.JsonFormat
import jsonsupport.DescriptorChecks

import kotlin.collections.CollectionsKt
import kotlin.jvm.internal.v_2

/**
 * Calls one of several static helpers, selected by [kind], and returns its result.
 *
 * @property kind Selects the helper that receives [receiver] and [argument].
 * @property receiver The first input of the selected helper.
 * @property argument The second input of the selected helper.
 */
class ControllerInvoker(
    val kind: Int,
    val receiver: Any,
    val argument: Any
) : Function0<Any?> {

    /**
     * The branch is chosen from kind alone. The casts inside each branch only run when invoke
     * does, so a receiver or argument of the wrong type fails with ClassCastException at call
     * time, not when the object is built.
     */
    override fun invoke(): Any? {
        // Kinds 0 to 15 each map to one helper. Every other value, including a negative one, falls
        // through to the name-map branch at the end.
        return when (kind) {
            0 -> {
                // Kinds 0, 1 and 2 share the receiver type and differ only in the argument: a
                // response (0), a v_2 value (1) or an unknown-error exception (2). Kind and
                // argument must therefore agree.
                CredentialProviderBeginSignInController.o(
                    receiver as CredentialProviderBeginSignInController,
                    argument as GetCredentialResponse
                )
            }
            1 -> {
                CredentialProviderBeginSignInController.k(
                    receiver as CredentialProviderBeginSignInController,
                    argument as v_2
                )
            }
            2 -> {
                CredentialProviderBeginSignInController.s(
                    receiver as CredentialProviderBeginSignInController,
                    argument as GetCredentialUnknownException
                )
            }
            // Kinds 3 and 4 both take a CredentialProviderCreatePasswordController, with an
            // exception for 3 and a response for 4.
            3 -> {
                CredentialProviderCreatePasswordController.n(
                    receiver as CredentialProviderCreatePasswordController,
                    argument as CreateCredentialException
                )
            }
            4 -> {
                CredentialProviderCreatePasswordController.m(
                    receiver as CredentialProviderCreatePasswordController,
                    argument as CreateCredentialResponse
                )
            }
            5 -> {
                CredentialProviderCreatePublicKeyCredentialController.u(
                    receiver as CredentialProviderCreatePublicKeyCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            // Kinds 6 to 9 all take a CredentialProviderGetSignInIntentController. The argument
            // type (response, v_2, unknown-error or unsupported exception) is what tells the four
            // helpers apart.
            6 -> {
                CredentialProviderGetSignInIntentController.l(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as GetCredentialResponse
                )
            }
            7 -> {
                CredentialProviderGetSignInIntentController.t(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as v_2
                )
            }
            8 -> {
                CredentialProviderGetSignInIntentController.c(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as GetCredentialUnknownException
                )
            }
            9 -> {
                CredentialProviderGetSignInIntentController.g(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as GetCredentialUnsupportedException
                )
            }
            // Kinds 10 to 15 pair each identity-credentials controller with either an exception or
            // a response. The order flips between controllers: 10 takes an exception, while 12 and
            // 14 take a response.
            10 -> {
                CreateDigitalCredentialController.o(
                    receiver as CreateDigitalCredentialController,
                    argument as CreateCredentialException
                )
            }
            11 -> {
                CreateDigitalCredentialController.k(
                    receiver as CreateDigitalCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            12 -> {
                CreatePasswordCredentialController.g(
                    receiver as CreatePasswordCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            13 -> {
                CreatePasswordCredentialController.e(
                    receiver as CreatePasswordCredentialController,
                    argument as CreateCredentialException
                )
            }
            14 -> {
                CreatePublicKeyCredentialController.d(
                    receiver as CreatePublicKeyCredentialController,
                    argument as CreateCredentialResponse,
                )
            }
            15 -> {
                CreatePublicKeyCredentialController.q(
                    receiver as CreatePublicKeyCredentialController,
                    argument as CreateCredentialException,
                )
            }
            else -> {
                // In this branch receiver must be an ElementDescriptor and argument a JsonFormat.
                // Otherwise the cast throws before any work is done.
                val descriptor = receiver as ElementDescriptor
                val json = argument as JsonFormat

                // Maps every alternative element name to the index of its element.
                val namesMap = LinkedHashMap<String, Int>()
                json.configuration.javaClass
                // Runs before the loop, so anything it throws propagates before a single name is
                // collected.
                DescriptorChecks.check(descriptor, json)
                val length = descriptor.elementCount()
                // The loop index is also the value stored for each name, so a value in the map can
                // be passed straight back to elementName.
                for (i in 0 until length) {
                    val elementAnnotations = descriptor.elementAnnotations(i)
                    // Keeps only the ElementNames annotations of element i; every other annotation
                    // is ignored.
                    val namesAnnotations = ArrayList<ElementNames>()
                    for (annotation in elementAnnotations) {
                        if (annotation is ElementNames) {
                            namesAnnotations.add(annotation)
                        }
                    }
                    // The cast result is nullable. A null means element i contributes no
                    // alternative names and is skipped.
                    val namesAnnotation = (CollectionsKt.t(namesAnnotations) as ElementNames?)
                    if (namesAnnotation != null) {
                        val names = namesAnnotation.names
                        // A null names array is treated the same as a missing annotation.
                        if (names != null) {
                            for (name in names) {
                                // The label only shapes the error text: an enum descriptor reports
                                // "enum value", and any other kind reports "property".
                                val entity = if (descriptor.kind() == ElementKind.ENUM) {
                                    "enum value"
                                } else {
                                    "property"
                                }
                                // A clash is rejected whether the earlier holder is another
                                // element or the same element listing the name twice. Example:
                                // element 0 lists a and b, and element 1 lists c and a. When a
                                // comes up for element 1, the map already holds a to 0, so the
                                // message names elementName(1) and elementName(0).
                                if (namesMap.containsKey(name)) {
                                    throw DescriptorException("The suggested name '${name}' for $entity ${descriptor.elementName(i)}" +
                                        " is already one of the names for " + entity + " " +
                                        "${descriptor.elementName(namesMap.getValue(name))} in $descriptor")
                                }
                                // Example without a clash: element 0 with names a and b and
                                // element 1 with c give {a=0, b=0, c=1}. The entries keep
                                // insertion order because the map is a LinkedHashMap.
                                namesMap[name] = i
                            }
                        }
                    }
                }
                // When no element declared any names, the shared empty map is returned. Otherwise
                // the filled LinkedHashMap itself is returned.
                if (namesMap.isEmpty()) emptyMap<String, Int>() else namesMap
            }
        }
    }
}
