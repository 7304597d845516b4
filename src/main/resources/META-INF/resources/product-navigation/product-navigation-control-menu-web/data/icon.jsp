<%@ page contentType="text/html; charset=UTF-8" %>

<li class="control-menu-nav-item">
	<span class="control-menu-icon" title="Data">Data</span>
</li>
