/*
 * Captures a full generic type at runtime, either from the type argument of an anonymous subclass
 * or from a Type passed in. The type is stored in canonical form together with its raw class.
 * Equality compares the canonical types through TypeUtil, and the hash is computed once in the
 * constructor and reused afterwards.
 */
package app.reflect;

import app.util.TypeUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Holds a generic type together with its raw class and a cached hash code.
 */
 public class TypeToken<T> {
   public final Type type;
   public final Class<? super T> rawType;
   public final int cachedHash;

   public TypeToken() {
     // The type is read from the subclass's declared superclass, so new TypeToken<List<String>>()
     // {} yields List<String>; a raw subclass, or one whose parameterized superclass is not
     // TypeToken, throws.
     Type superclass = getClass().getGenericSuperclass();
     if (superclass instanceof ParameterizedType) {
       ParameterizedType parameterized = (ParameterizedType) superclass;
       if (parameterized.getRawType() == TypeToken.class) {
         this.type = TypeUtil.canonicalize(parameterized.getActualTypeArguments()[0]);
         this.rawType = (Class<? super T>) TypeUtil.rawTypeOf(type);
         this.cachedHash = type.hashCode();
         return;
       }
     } else if (superclass == TypeToken.class) {
       throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
     }
     throw new IllegalStateException("Must only create direct subclasses of TypeToken");
   }
 
   public TypeToken(Type type) {
      Objects.requireNonNull(type);
      this.type = TypeUtil.canonicalize(type);
      this.rawType = (Class<? super T>) TypeUtil.rawTypeOf(this.type);
      this.cachedHash = this.type.hashCode();
   }
 
   @Override public final int hashCode() {
     return cachedHash;
   }
 
   @Override public final String toString() {
     return TypeUtil.typeName(type);
   }
 
   @Override public final boolean equals(Object o) {
     return o instanceof TypeToken<?>
             && TypeUtil.typesEqual(type, ((TypeToken<?>) o).type);
   }
}
