{"FontView":[
{"name":"Sample App One","logo":"${BASE}/moreapps/img/app1_logo.png","package":"com.example.app1","image":"${BASE}/moreapps/img/app1_image.png"},
{"name":"Sample App Two","logo":"${BASE}/moreapps/img/app2_logo.png","package":"com.example.app2","image":"${BASE}/moreapps/img/app2_image.png"}
]}
