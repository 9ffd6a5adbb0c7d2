/*
 * Sorts authentication providers by type and turns a requested method name into a handler for it.
 * addProviders must run first. It fills the three provider lists and the set of method names those
 * providers enable. createProvider then passes the matching list, as an array, to a new
 * DocumentHandler or KeyboardInteractiveAuth.
 */
package libs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class AuthMethodRegistry {
   public final HashSet unusedSet = new HashSet();
   /**
    * Method names the added providers enable; as a set, a name added by several providers appears
    * once.
    */
   public final HashSet methodNames = new HashSet();
   public final ArrayList passwordProviders = new ArrayList();
   public final ArrayList publicKeyProviders = new ArrayList();
   public final ArrayList keyboardProviders = new ArrayList();

   public final void addProviders(Collection providers) {
      for (Marker14 provider : (Collection<Marker14>) providers) {
         // A BaseOption enables both password and keyboard-interactive, so the
         // keyboard-interactive name can be present with no keyboard providers at all.
         if (provider instanceof BaseOption) {
            BaseOption passwordProvider = (BaseOption)provider;
            this.passwordProviders.add(passwordProvider);
            this.methodNames.add("password");
            this.methodNames.add("keyboard-interactive");
         } else if (provider instanceof PublicKeyProvider) {
            PublicKeyProvider publicKeyProvider = (PublicKeyProvider)provider;
            this.publicKeyProviders.add(publicKeyProvider);
            this.methodNames.add("publickey");
         } else {
            if (!(provider instanceof ActionCallbackWrapper)) {
               // The method returns after this call, so providers later in the collection are not
               // added while earlier ones stay registered.
               ErrorThrower.throwIllegalArgumentMessage(provider.getClass().getName() + " is not a supported AuthenticationProvider");
               return;
            }

            ActionCallbackWrapper keyboardProvider = (ActionCallbackWrapper)provider;
            this.keyboardProviders.add(keyboardProvider);
            HashSet names = this.methodNames;
            names.add("keyboard-interactive");
         }
      }

   }

   public final AuthListener createProvider(java.lang.String method, ErrorCodes session, AuthenticationProtocol context, Predicate3 callback) throws ValidationException2 {
      if (method.equals("password")) {
         return new DocumentHandler(session, context, callback, (BaseOption[])this.passwordProviders.toArray(new BaseOption[0]));
      } else if (method.equals("publickey")) {
         return new DocumentHandler(session, context, callback, (PublicKeyProvider[])this.publicKeyProviders.toArray(new PublicKeyProvider[0]), (byte)5);
      } else if (method.equals("keyboard-interactive")) {
         ArrayList providers = this.keyboardProviders;
         // With no keyboard providers, one ActionCallbackWrapper built around this registry is
         // used, which still serves the keyboard-interactive name that password providers add.
         ActionCallbackWrapper[] wrappers = providers.size() == 0 ? new ActionCallbackWrapper[]{new ActionCallbackWrapper(this)} : (ActionCallbackWrapper[])providers.toArray(new ActionCallbackWrapper[0]);
         return new KeyboardInteractiveAuth(session, context, callback, wrappers);
      } else {
         // Any other name, including one that differs only in case, ends in ValidationException2.
         throw new ValidationException2();
      }
   }

}
