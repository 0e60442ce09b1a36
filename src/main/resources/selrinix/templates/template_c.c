<#-- The driver: each initializer writes every register of the module. -->
#include <xc.h>
#include "${moduleName?lower_case}.h"
<#list initializers as initializer>

<#if initializer.comment?has_content>
// ${initializer.comment}
</#if>
void ${moduleName}_${initializer.name}(void)
{
<#list initializer.registers as register>
    ${register.name} = ${register.value?c};
</#list>
}
</#list>
